package com.lorvinor.olamoneyrest.kyc;

/** How one image of a CaptureRequest is shot, cropped and confirmed; read with Gson. */
public class ImageCaptureAttributes {
    public String stepText;
    /** One of RectangleMask's ORIENTATION values; FREE (2) also opens the front camera. */
    private int orientation;
    public PreviewData previewData;
    public CropData cropData;
    public ConfirmationData confirmationData;

    public int getOrientation() {
        return orientation;
    }

    public static class PreviewData {
        public boolean enableGallery;
        public boolean enableTorch;
        public boolean infoButtonShow;
        public String subInfoText;
        public String maskHeader;
        public String infoSheetHeader;
        public String[] infoSheetMessages;
    }

    public static class CropData {
        public String cropHeader;
    }

    public static class ConfirmationData {
        public String confirmationHeader;
        public String confirmationInfo;
        public String negativeButtonText;
        public String positiveButtonText;
    }
}
