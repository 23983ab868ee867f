/*
 * Shows a bottom sheet with a camera card and a gallery card, and forwards a tap on either card to
 * its own listener. setListener is overloaded on the listener type, so each overload fills its own
 * field and both listeners can be set at once. The click handlers do nothing but call the
 * listener, and a card whose listener is unset ignores taps.
 */
package app.solutions.visit.com.visitsolutions.Adapters;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.solutions.visit.com.visitsolutions.Interfaces.InterfaceCloseBSC;
import app.solutions.visit.com.visitsolutions.Interfaces.InterfaceCloseBSG;
import app.solutions.visit.com.visitsolutions.R;

public class BottomSheetImageProfile extends BottomSheetDialogFragment {

    private InterfaceCloseBSC listener;
    private InterfaceCloseBSG listenerG;

    /**
     * The overload is picked by the argument's static type. This one receives camera-card taps.
     */
    public  void setListener(InterfaceCloseBSC listener){

        this.listener = listener;

    }

    /**
     * Receives gallery-card taps and is stored apart from the camera listener.
     */
    public  void setListener(InterfaceCloseBSG listener){

        this.listenerG = listener;

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated without attaching to the container, which is the usual pattern for a fragment
        // view.
        View v = inflater.inflate(R.layout.bottom_sheet_image_profile, container,
                false);

        final CardView cardViewC = v.findViewById(R.id.bottom_sheet_image_camera);
        final CardView cardViewG = v.findViewById(R.id.bottom_sheet_image_gallery);

        cardViewC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(listener != null){

                    listener.onclose();

                }

            }
        });

        cardViewG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(listenerG != null){

                    listenerG.onclose();

                }

            }
        });


        return v;
    }
}
