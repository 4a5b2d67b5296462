package com.minevel.Main;

import android.content.Intent;

/**
 * Receives the result of a code scan that MainActivity started with request code 0.
 */
public interface CodeScanActivity {
	void processResult(int resultCode, Intent data);
}
