/*
 * Shares one spinner-style ProgressDialog across all callers through a static field. Showing
 * creates it on first use, and hiding dismisses it and clears the field.
 */
package tv.ixtavik.publisher.customviews;

import android.app.ProgressDialog;
import android.content.Context;

public class Hud {
    private static ProgressDialog indetermineHudDialog=null;
    private Hud() {}
    public static void showIndetermineHud(Context con){
        // The dialog takes the Context of the first show after a hide; later calls reuse it even
        // when they pass another Context.
        if (indetermineHudDialog==null){
            indetermineHudDialog = new ProgressDialog(con);
        }
        // A dialog that is already showing is hidden and then shown again rather than created
        // twice.
        if (indetermineHudDialog.isShowing()){
            indetermineHudDialog.hide();
        }
        indetermineHudDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        indetermineHudDialog.show();

    }

    public static void hideIndeterminedHud(){
        if (indetermineHudDialog!=null){
            // Dismissed and dropped, so the next HUD is made for the activity that shows it.
            indetermineHudDialog.dismiss();
            indetermineHudDialog=null;
        }
    }
}
