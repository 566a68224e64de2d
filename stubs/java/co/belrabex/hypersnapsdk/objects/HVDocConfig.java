package co.belrabex.hypersnapsdk.objects;

/**
 * Stand-in for the capture SDK's co.belrabex.hypersnapsdk.objects.HVDocConfig (not served): which
 * document the capture screen frames. The stand-in has no screen.
 */
public class HVDocConfig {
    public enum Document {
        CARD, PASSPORT
    }

    private Document documentType = Document.CARD;
    private boolean shouldShowReviewScreen;
    private String docCaptureTitle;

    public void setDocumentType(Document documentType) {
        this.documentType = documentType;
    }

    public void setShouldShowReviewScreen(boolean shouldShowReviewScreen) {
        this.shouldShowReviewScreen = shouldShowReviewScreen;
    }

    public void setDocCaptureTitle(String docCaptureTitle) {
        this.docCaptureTitle = docCaptureTitle;
    }
}
