// Stand-in for the barcode library's camera scanner: the camera is a device, so this screen only says
// what it stands for. The host (a test) supplies the scanned text as the "result" extra of this
// activity's result.
package cmcc.barcode.lib.iot.barcode.decode;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setText("扫码器替身：扫描结果由宿主提供");
		setContentView(text);
	}
}
