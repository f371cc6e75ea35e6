package app.store;

/** The store options of KitInitParams, which it holds for the kit. */
public class StoreConfig {
}
