package dramevio.mx.dramevio.activities;

import com.journeyapps.barcodescanner.CaptureActivity;

/** The app's QR scanner: the capture activity that AgregarEquipo hands to IntentIntegrator. */
public class QRScanner extends CaptureActivity {
}
