package com.lorvinor.connect.inapp.interfaces;

/**
 * Implemented by an activity that can show snack bar campaigns. It shows the data and reports
 * shown, clicked or dismissed through the acknowledgements.
 */
public interface InAppSnackBarHandlerInterface {
    void showSnackBar(SnackBarData snackBarData, IAcknowledgments acknowledgments);
}
