/*
 * Shows a title-less, non-cancelable permission notice whose accept button reports to an
 * InterfaceClose listener. onCreate sets up the window, then finds binds the button and
 * onclicksBtns attaches its handler, so the button exists before a handler is set on it. The
 * dialog does not dismiss itself and leaves that to the listener.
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

import androidx.annotation.NonNull;

import app.solutions.visit.com.visitsolutions.Interfaces.InterfaceClose;
import app.solutions.visit.com.visitsolutions.R;

public class DialogAcceptPermission extends Dialog {

    private Button btnAccept, btnCancel;

    private InterfaceClose listener;

    public DialogAcceptPermission(@NonNull Context context) {
        super(context);
    }

    public void setListener(InterfaceClose listener){
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, because Android refuses window
        // features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_accept_permission);
        // deshabilitar el botón de atrás
        setCancelable(false);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        finds();
        onclicksBtns();
    }


    private void finds(){
       btnAccept = findViewById(R.id.dialogPermissionAccept);
    }

    private void onclicksBtns(){
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 // If setListener was never called, a tap does nothing and the dialog stays open.
                 if (listener != null){
                     listener.onclose();
                 }
            }
        });
    }
}
