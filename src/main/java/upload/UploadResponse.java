package upload;

/** The collector's answer: the HTTP code (-1 with no answer), and the commit it was for. */
public class UploadResponse {
    public final int code;
    public long commitId;

    UploadResponse(int code) {
        this.code = code;
    }
}
