/*
 * Bottom sheet that offers rate, bug report, feature request and share actions, a resize control
 * for the floating button, and a "new in this release" popup. The layout is inflated once in the
 * constructor and attached in onCreate, where the preview image takes the size stored by
 * PreferenceHelper. Action taps go to the AppInfoListener given through setListener, so it must be
 * set before those buttons are tapped. The two size buttons change the preview in steps of 5
 * pixels and save each new size right away.
 */
package com.mellerix.simpleflashlight.Dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mellerix.simpleflashlight.MainFunctionality.PreferenceHelper;
import com.mellerix.simpleflashlight.R;

import java.util.EventListener;

public class AppInfoDialog extends BottomSheetDialog implements View.OnClickListener {

    public interface AppInfoListener extends EventListener {
        void onRateUS();

        void onReportBug();

        void onRequestFeature();

        void onShareUs();

        void onHideNewButton(boolean hideNewButton);
    }

    private Context myContext = null;
    private AppInfoListener appInfoListener = null;
    private View parentView, btnNewRelease;
    private PreferenceHelper preferenceHelper;

    public AppInfoDialog(Context context) {
        super(context);
        this.myContext = context;
        preferenceHelper = new PreferenceHelper(myContext);
        // Inflated here rather than in onCreate so the view tree exists as soon as the dialog is
        // built; onCreate only attaches it.
        parentView = LayoutInflater.from(myContext).inflate(R.layout.app_info_dialog, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(parentView);
        if (getWindow() != null) {
            // A transparent rounded background shows through in place of the default window
            // background, and the window is stretched to fill the screen both ways.
            getWindow().setBackgroundDrawable(myContext.getResources().getDrawable(R.drawable.transparent_round_background));
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        imageResize = parentView.findViewById(R.id.imageResize);
        // The saved size is applied without saving it again; if no size was ever stored this is 0.
        setImageViewSize(preferenceHelper.getButtonSize(), false);
        imageResize.setLayoutParams(layoutParams);
        btnNewRelease = parentView.findViewById(R.id.btnNewInThisRelease);
        // Only shows a fixed message built from string resources; no listener method is called and
        // nothing is stored.
        btnNewRelease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(myContext)
                        .setTitle(myContext.getResources().getString(R.string.id_new_in_this_version))
                        .setMessage(myContext.getResources().getString(R.string.id__resize_floating_button_from_menu) + "\n\n" + myContext.getResources().getString(R.string.id_user_can_hide_close_button_by_long_tap_on_floating_button))
                        .setPositiveButton(myContext.getResources().getString(R.string.id_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        });
        parentView.findViewById(R.id.btnRateUs).setOnClickListener(this);
        parentView.findViewById(R.id.btnReportBug).setOnClickListener(this);
        parentView.findViewById(R.id.btnRequestFeature).setOnClickListener(this);
        parentView.findViewById(R.id.btnShareUs).setOnClickListener(this);
        parentView.findViewById(R.id.btnIncreaseSize).setOnClickListener(this);
        parentView.findViewById(R.id.btnDecreaseSize).setOnClickListener(this);
    }

    public void setListener(AppInfoListener infoListener) {
        this.appInfoListener = infoListener;
    }

    /**
     * Writes the square size into the image's existing layout params, which must be RelativeLayout
     * params or the cast throws. It also updates nCurrentButtonSize, so later steps start from the
     * value shown, and it saves only when bSave is true.
     */
    private void setImageViewSize(int nSize, boolean bSave) {
        layoutParams = (RelativeLayout.LayoutParams) imageResize.getLayoutParams();
        layoutParams.height = nSize;
        layoutParams.width = nSize;
        nCurrentButtonSize = nSize;
        imageResize.setLayoutParams(layoutParams);
        if (bSave) {
            preferenceHelper.saveButtonSize(nSize);
        }
    }

    /**
     * Cached params of the preview image, replaced on every setImageViewSize call.
     */
    private RelativeLayout.LayoutParams layoutParams;
    /**
     * Last size applied to the preview, in pixels; it stays 0 until onCreate loads the saved
     * value.
     */
    private int nCurrentButtonSize = 0;
    private ImageView imageResize;

    @Override
    public void onClick(View view) {
        // Each action button forwards to exactly one listener method; the size buttons are handled
        // here without the listener.
        switch (view.getId()) {
            case R.id.btnRateUs:
                appInfoListener.onRateUS();
                break;
            case R.id.btnReportBug:
                appInfoListener.onReportBug();
                break;
            case R.id.btnRequestFeature:
                appInfoListener.onRequestFeature();
                break;
            case R.id.btnShareUs:
                appInfoListener.onShareUs();
                break;
            case R.id.btnIncreaseSize:
                // The upper limit is checked before the step: 495 goes to 500, and a tap at 500 or
                // above does nothing.
                if (nCurrentButtonSize >= 500) {
                    return;
                }
                nCurrentButtonSize = nCurrentButtonSize + 5;
                setImageViewSize(nCurrentButtonSize, true);
                break;
            case R.id.btnDecreaseSize:
                // The lower limit works the same way: 125 goes to 120, and a tap at 120 or below
                // does nothing.
                if (nCurrentButtonSize <= 120) {
                    return;
                }
                nCurrentButtonSize = nCurrentButtonSize - 5;
                setImageViewSize(nCurrentButtonSize, true);
                break;
        }
    }
}
