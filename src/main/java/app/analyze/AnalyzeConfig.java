package app.analyze;

/** The analytics options of KitInitParams, which it holds for the kit. */
public class AnalyzeConfig {
}
