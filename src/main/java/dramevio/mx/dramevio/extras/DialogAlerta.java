/*
 * Builds and shows custom pop-up dialogs over an Activity: a one-button notice tinted by priority,
 * and two-button confirmations that hand the choice back to caller-supplied listeners. Every
 * method creates its own untitled, cancelable Dialog with a transparent window, inflates a layout,
 * fills the title and message views by id, wires the buttons and then shows it. Nothing is shared
 * between calls. Each button closes the dialog before running any caller listener. Back or an
 * outside tap closes the dialog without running any listener.
 */
package dramevio.mx.dramevio.extras;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dramevio.mx.dramevio.R;

public class DialogAlerta {

    /**
     * Priority 1, 2 and 3 pick blue1, naranja and red; any other value, such as 0 or 7, falls to
     * primario. The chosen colour then tints the icon, the button background and the separator.
     */
    public void showDialog(Activity activity, String titulo, String msg, int priority){
        final Dialog dialog = new Dialog(activity);
        // The no-title feature must be requested before setContentView; Android throws if features
        // are requested after content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background leaves only the inflated layout's own shape visible
        // instead of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.alert_dialog);

        // The ids are looked up on the dialog after setContentView; before it they would return
        // null.
        TextView titleView = (TextView) dialog.findViewById(R.id.aviso_not_titulo);
        titleView.setText(titulo);

        TextView messageView = (TextView) dialog.findViewById(R.id.aviso_not_mensaje);
        messageView.setText(msg);

        ImageView image = (ImageView) dialog.findViewById(R.id.aviso_not_img);
        int color = 0;
        switch(priority){

            case 1:
                color = ContextCompat.getColor(activity, R.color.blue1);
                break;
            case 2:
                color = ContextCompat.getColor(activity, R.color.naranja);
                break;
            case 3:
                color = ContextCompat.getColor(activity, R.color.red);
                break;
            default:
                color = ContextCompat.getColor(activity, R.color.primario);
                break;
        }
        image.setColorFilter(color);

        Button dialogButton = (Button) dialog.findViewById(R.id.aviso_not_boton);
        // SRC_ATOP paints the colour only where the background drawable is already opaque, so the
        // button keeps its shape and takes the priority colour.
        dialogButton.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        View view = dialog.findViewById(R.id.aviso_separator);
        view.setBackgroundColor(color);
        dialog.show();
    }

    /**
     * Same flow as showDialog over a different layout. Here the priority also picks a
     * rounded-corner drawable for the button row. Priority 3 uses red2, and the default branch
     * tints with white instead of primario.
     */
    public void showDialogNew(Activity activity, String titulo, String msg, int priority){
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.alert_dialog_new);

        TextView titulotv = (TextView) dialog.findViewById(R.id.aviso_not_titulo);
        titulotv.setText(titulo);

        TextView messageView = (TextView) dialog.findViewById(R.id.aviso_not_mensaje);
        messageView.setText(msg);

        ImageView image = (ImageView) dialog.findViewById(R.id.aviso_not_img);
        int color = 0;
        Drawable btn_bg;
        // Every branch assigns btn_bg, which lets the compiler accept its use after the switch.
        // Only btn_bg and color feed later lines.
        switch(priority){

            case 1:
                btn_bg = ContextCompat.getDrawable(activity, R.drawable.roundcorner_5_topright_blue);
                ContextCompat.getColor(activity, R.color.blue1new);
                color = ContextCompat.getColor(activity, R.color.blue1);
                ContextCompat.getDrawable(activity, R.drawable.aviso_prioridad_1);
                break;
            case 2:
                btn_bg = ContextCompat.getDrawable(activity, R.drawable.roundcorner_5_topright_orange);

                color = ContextCompat.getColor(activity, R.color.naranja);
                ContextCompat.getColor(activity, R.color.naranja);
                ContextCompat.getDrawable(activity, R.drawable.aviso_prioridad_2);
                break;
            case 3:
                btn_bg = ContextCompat.getDrawable(activity, R.drawable.roundcorner_5_topright_red);
                color = ContextCompat.getColor(activity, R.color.red2);
                ContextCompat.getColor(activity, R.color.red2);
                ContextCompat.getDrawable(activity, R.drawable.aviso_prioridad_3);
                break;
            default:
                btn_bg = ContextCompat.getDrawable(activity, R.drawable.roundcorner_5_topright_primary);
                color = ContextCompat.getColor(activity, R.color.white);
                ContextCompat.getColor(activity, R.color.white);
                ContextCompat.getDrawable(activity, R.drawable.aviso_prioridad_1);
                break;
        }
        // Example: priority 2 tints the icon naranja and gives the button row the orange
        // rounded-corner drawable.
        image.setColorFilter(color);

        LinearLayout dialogButton = (LinearLayout) dialog.findViewById(R.id.aviso_not_btn_ll);
        dialogButton.setBackgroundColor(color);
        // btn_bg becomes the row's background drawable. The whole LinearLayout acts as the button,
        // so a tap anywhere in it closes the dialog.
        dialogButton.setBackground(btn_bg);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Two-button confirmation: the first button only closes the dialog, and the second closes it
     * and then calls delete with the tapped view. Cancelling by back or an outside tap never calls
     * delete.
     */
    public void eliminarDialog(Activity activity, String title, final View.OnClickListener delete){
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.alert_dialog_two);

        TextView titleView = (TextView) dialog.findViewById(R.id.aviso_not_titulo);
        titleView.setText(title);

        Button dialogButton = (Button) dialog.findViewById(R.id.aviso_not_boton1);
        View.OnClickListener dismisser = new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        View.OnClickListener action = new View.OnClickListener() {
            public void onClick(View v) {
                // Dismissing before the callback means the dialog is already closing when delete
                // runs, so a callback that opens another dialog does not stack over this one.
                dialog.dismiss();
                delete.onClick(v);
            }
        };
        dialogButton.setOnClickListener(dismisser);

        dialogButton = (Button) dialog.findViewById(R.id.aviso_not_boton2);
        dialogButton.setOnClickListener(action);

        dialog.show();
    }

    /**
     * Same two-button flow as eliminarDialog on another layout, with caller-chosen labels: the
     * first button shows textCancel and only closes, and the second shows textOK and runs action
     * after closing.
     */
    public void aceptarCancelarDialog(Activity activity, String title, String textOK, String textCancel, final View.OnClickListener action){
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.alert_dialog_three);

        TextView titleView = (TextView) dialog.findViewById(R.id.aviso_not_titulo);
        titleView.setText(title);

        Button dialogButton = (Button) dialog.findViewById(R.id.aviso_not_boton1);
        dialogButton.setText(textCancel);
        View.OnClickListener dismisser = new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        View.OnClickListener doaction = new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                action.onClick(v);
            }
        };
        dialogButton.setOnClickListener(dismisser);

        dialogButton = (Button) dialog.findViewById(R.id.aviso_not_boton2);
        dialogButton.setText(textOK);
        dialogButton.setOnClickListener(doaction);

        dialog.show();
    }

    /**
     * Both buttons run a callback: the first (textCancel label) runs action2 and the second
     * (textOK label) runs action, each after closing. title must not be null, since isEmpty is
     * called on it.
     */
    public void cambiarEliminarDialog(Activity activity, String title, String textOK, String textCancel, final View.OnClickListener action, final View.OnClickListener action2){
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.alert_dialog_three);

        TextView titleView = (TextView) dialog.findViewById(R.id.aviso_not_titulo);
        // An empty title hides the title view entirely (GONE), so it takes no space, rather than
        // showing a blank line.
        if(!title.isEmpty()) titleView.setText(title);
        else titleView.setVisibility(View.GONE);

        Button dialogButton = (Button) dialog.findViewById(R.id.aviso_not_boton1);
        dialogButton.setText(textCancel);
        View.OnClickListener dismisser = new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        View.OnClickListener doaction = new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                action.onClick(v);
            }
        };
        View.OnClickListener doaction2 = new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                action2.onClick(v);
            }
        };
        dialogButton.setOnClickListener(doaction2);

        dialogButton = (Button) dialog.findViewById(R.id.aviso_not_boton2);
        dialogButton.setText(textOK);
        dialogButton.setOnClickListener(doaction);

        dialog.show();
    }
}
