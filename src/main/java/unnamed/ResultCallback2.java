package unnamed;

/** Receives the text result of a background task. */
public interface ResultCallback2 {
    void onResult(String result);
}
