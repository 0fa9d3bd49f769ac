package mic.app.gastosdiarios.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import mic.app.gastosdiarios.R;

/**
 * Shows a dialog with a title, a message and a button that closes it.
 */
public class CustomDialog {

    private final Context context;

    public CustomDialog(Context context) {
        this.context = context;
    }

    /**
     * @param title string resource of the title
     * @param message the message, none is shown when empty
     * @param layout dialog_attention or dialog_information
     */
    public void showDialog(int title, String message, int layout) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);

        TextView textTitle = dialog.findViewById(R.id.textTitle);
        TextView textMessage = dialog.findViewById(R.id.textMessage);
        textTitle.setText(title);
        if (message == null || message.isEmpty()) textMessage.setVisibility(View.GONE);
        else textMessage.setText(message);

        dialog.findViewById(R.id.buttonClose).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }
}
