/*
 * Confirmation dialog whose title text depends on a mode number and whose two buttons report the
 * user's choice to an InterfaceCloseData listener as 0 or 1. The mode must be set with setLogOut
 * before the first show, because onCreate reads it once while building the view. The dialog never
 * dismisses itself, so the listener decides what happens next.
 */
package app.solutions.visit.com.visitsolutions.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.solutions.visit.com.visitsolutions.Interfaces.InterfaceCloseData;
import app.solutions.visit.com.visitsolutions.R;

public class DialogLogOut extends Dialog {

    private TextView tittle,subTittle;

    private Button cancel,accept;

    private InterfaceCloseData listener;

    /**
     * Mode 0, the default, keeps the titles from the layout; only 1, 2 and 3 replace them.
     */
    private int logOut = 0;

    public DialogLogOut(@NonNull Context context) {
        super(context);
    }

    public void setListener(InterfaceCloseData listener){
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_logout);
        // deshabilitar el botón de atrás
        setCancelable(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        finds();
        onclicksBtns();
    }

    private void finds(){
        tittle = findViewById(R.id.dialogTittleLogOut);
        subTittle = findViewById(R.id.dialogSubTittleLogOut);
        cancel = findViewById(R.id.dialogButtonDismissLogOut);
        accept = findViewById(R.id.dialogButtonLogOut);
    }

    private void onclicksBtns(){
        // Only mode 1 makes the subtitle visible, so in other modes it keeps the visibility the
        // layout gives it.
        if (logOut == 1){
            tittle.setText(getContext().getResources().getString(R.string.sure_avaible));
            subTittle.setVisibility(View.VISIBLE);
            subTittle.setText(getContext().getResources().getString(R.string.subtittle_sure_avaible));
        }else  if (logOut == 2){
            tittle.setText(getContext().getResources().getString(R.string.tittle_dialog_logout));
        }else if (logOut ==3){
            tittle.setText(getContext().getResources().getString(R.string.tittle_dialog_visit_schedule));
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null){
                    // Cancel sends 0 and accept sends 1, so a listener can branch on the number
                    // alone.
                    listener.onclose(0);
                }
            }
        });

        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null){
                    listener.onclose(1);
                }
            }
        });
    }

    /**
     * Let's choose which kind of this dialog we wants to create
     * 1 = Sure Avaible
     * 2 = Log Out
     * 3 = Visit's Schedule
     * @param logOut
     */
    public void setLogOut(int logOut){
        this.logOut = logOut;
    }
}
