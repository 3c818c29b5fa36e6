/*
 * A dialog fragment that shows a title, a subtitle, a sensor hint and an optional cancel button
 * while a fingerprint scan runs. The caller sets the public fields before showing it. onAttach
 * builds the authenticator from fingerprintManager, onResume starts a scan with cryptoObject and
 * promise, and onPause cancels that scan. BiometricAuthCallback writes into descriptionView and
 * iconView and dismisses the dialog when the scan ends, reading cancelledManually to tell the two
 * kinds of cancel apart.
 */
package app.biometry;

import android.app.DialogFragment;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cisco.dnacentercloud.R;
import com.facebook.react.bridge.Promise;

public class BiometryDialog extends DialogFragment implements BiometricAuthCallback.AuthDialog {

    /**
     * Must be set before the dialog resumes, since onResume hands it to each new scan.
     */
    public Promise promise;
    /**
     * Read in onAttach, so it must be set before the fragment is attached.
     */
    public FingerprintManager fingerprintManager;
    public FingerprintAuthenticator authenticator;
    public FingerprintManager.CryptoObject cryptoObject;

    public String title = "Sign in";
    public String subtitle = "";
    public String cancelLabel = "Cancel";

    public TextView descriptionView;
    public ImageView iconView;

    /**
     * Set by the cancel button and cleared by BiometricAuthCallback once it has reported the
     * cancel.
     */
    public boolean cancelledManually;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        authenticator = new FingerprintAuthenticator(fingerprintManager, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog);
        // Back presses and outside taps do not close the dialog, which leaves the cancel button as
        // the user's only way out.
        this.setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fingerprint_dialog, container, false);

        TextView fingerprintTitle = view.findViewById(R.id.fingerprint_title);
        fingerprintTitle.setText(title);

        TextView fingerprintSubtitle = view.findViewById(R.id.fingerprint_subtitle);
        fingerprintSubtitle.setText(subtitle);

        iconView = view.findViewById(R.id.fingerprint_icon);
        descriptionView = view.findViewById(R.id.fingerprint_sensor_description);

        descriptionView.setText("Touch Sensor");

        Button cancelButton = view.findViewById(R.id.cancel_button);
        // An empty cancelLabel removes the button entirely, so only a scan result can close the
        // dialog.
        if (cancelLabel.equals("")) {
            ((ViewManager)cancelButton.getParent()).removeView(cancelButton);
        } else {
            cancelButton.setText(cancelLabel);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before the cancel so that the cancel error which follows reports
                    // BiometryCancelManually.
                    cancelledManually = true;
                    authenticator.cancel();
                }
            });
        }
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The sensor stops listening while the dialog is not in front; onResume starts it again.
        authenticator.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        authenticator.authenticate(cryptoObject, promise);
    }
}
