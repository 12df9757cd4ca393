package com.telviza.android;

import com.melvavan.android.R;

public enum Resolution {
		RAutoFit, R800X600, R1024X768, R1152X720, R1280X1024, R1440X900;
		
		
		public String nameString() {
			return super.toString();
		}
		
		/**
		 * Display text; the auto-fit text is localized through TelvizaAty.gTelvizaAty, which must be
		 * set first. nameString keeps the constant name, e.g. "R800X600".
		 */
		public String toString() {
			String rRt = "";
			switch (this) {
			case RAutoFit:
				rRt = TelvizaAty.gTelvizaAty.getString(R.string.resolutionItemAutoFit);
				break;
			case R800X600:
				rRt = "800X600";
				break;
			case R1024X768:
				rRt = "1024X768";
				break;
			case R1152X720:
				rRt = "1152X720";
				break;
			case R1280X1024:
				rRt = "1280X1024";
				break;
			case R1440X900:
				rRt = "1440X900";
				break;
			default:
				rRt = TelvizaAty.gTelvizaAty.getString(R.string.resolutionItemAutoFit);
				break;
			}
			return rRt;

		}	
	}
