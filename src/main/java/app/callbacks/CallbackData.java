package app.callbacks;

/** The data an AdCallback is handed when it is ready. */
public class CallbackData {
}
