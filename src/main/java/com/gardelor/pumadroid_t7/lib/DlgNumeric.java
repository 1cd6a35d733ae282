/*
 * Shows a dialog keypad for entering a non-negative number with a fixed count of decimal places,
 * keeping the typed text, its zero-padded form and its parsed value in step. Init loads the layout
 * and binds every key to one shared listener. It shows either the OK button or the two buttons
 * that set m_blnEkle and m_blnCikar, as chosen by the third constructor argument. Each key press
 * rebuilds the display with thousands commas and updates m_strNumber and m_dblNumber. After the
 * dialog closes, callers read m_blnOK and call getNumber or getNumberText, which may combine the
 * entry with a current value they pass in.
 */
package com.gardelor.pumadroid_t7.lib;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gardelor.pumadroid_t7.R;

public class DlgNumeric extends Dialog
{
	/**
	 * Digits allowed after the point; zero or less disables the point key and the zero padding.
	 */
	private Integer m_intDecimals = 2;
	/**
	 * Value parsed from m_strNumber after each digit key; the C key resets it to 0.
	 */
	private Double m_dblNumber = 0.0;
	/**
	 * Entry padded with zeros to m_intDecimals places and commas kept, e.g. display 12.5 with two
	 * decimals gives 12.50; commas are removed only when parsing.
	 */
	private String m_strNumber = "";
	/**
	 * Set true by OK and by both combine buttons before dismissing; no other code here sets it.
	 */
	public Boolean m_blnOK = false;
	private Boolean m_blnEkle = false;
	private Boolean m_blnCikar = false;
	/**
	 * Fixed at construction; when true, getNumber adds to or subtracts from the caller's value,
	 * and Init hides OK instead of the two combine buttons.
	 */
	private Boolean m_blnEkleCikar = false;
	
	// Controls
	private TextView lblTitle = null;
	private EditText txtDisplay = null;
	private Button btnKey1 = null;
	private Button btnKey2 = null;
	private Button btnKey3 = null;
	private Button btnKey4 = null;
	private Button btnKey5 = null;
	private Button btnKey6 = null;
	private Button btnKey7 = null;
	private Button btnKey8 = null;
	private Button btnKey9 = null;
	private Button btnKey0 = null;
	private Button btnKeyC = null;
	private Button btnKeyDP = null;
	private Button btnOK = null;
	private Button btnCikar = null;
	private Button btnEkle = null;

	/**
	 * Shared by the digit, C and point keys, which are told apart only by button text, so the
	 * layout labels must be exactly the digits, C and a period.
	 */
	private View.OnClickListener btnKeys_OnClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			Integer intLoop;
			String strValue = ((Button) v).getText().toString();
			String strNew = "";
			String strRight = "";
			// Commas are stripped so that the point search and the split below see plain digits.
			String strDisplay = txtDisplay.getText().toString().replace(",", "");
			
			if (strValue.equals("C"))
			{
				// clear
				m_dblNumber = 0.0;
				// With two decimals this builds 0.00, the same padded form used below, while the
				// display shows plain 0.
				m_strNumber = "0";
				if (m_intDecimals > 0) m_strNumber += ".";
				for (intLoop = 1; intLoop <= m_intDecimals; intLoop++) m_strNumber += "0";
				txtDisplay.setText("0");
				return;
				// !clear
			}
			else if (strValue.equals("."))
			{
				// process dot
				if (m_intDecimals <= 0) return;
				// A second point is ignored; the point is appended to the display text as shown,
				// and m_strNumber is left alone until the next digit.
				if (strDisplay.indexOf(".") < 0) txtDisplay.setText(txtDisplay.getText().toString() + ".");
				return;
				// !process dot
			}
			else
			{
				// process keys
				if (strDisplay.equals("0") && strValue.equals("0")) return;
				// Splits the display at the point; strRight stays empty when nothing follows the
				// point.
				String strLeft = "";
				if (strDisplay.indexOf(".") < 0)
				{
					strLeft = strDisplay.toString();
					strRight = "";
				}
				else
				{
					strLeft = strDisplay.substring(0, strDisplay.indexOf("."));
					if (strDisplay.endsWith("."))
						strRight = "";
					else
						strRight = strDisplay.substring(strDisplay.indexOf(".") + 1);
				}
				
				if (strDisplay.indexOf(".") >= 0)
				{
					// Digits beyond the allowed decimals are dropped, but the display is still
					// rebuilt below.
					if (strRight.length() < m_intDecimals)
						strRight += strValue;
				}
				else
				{
					strLeft += strValue;
				}
				
				// group the integer part in thousands
				Integer intSub = 0;
				// Walks from the last digit leftward and inserts a comma after every third one
				// unless it is the first character, e.g. 12345 becomes 12,345.
				for (intLoop = (strLeft.length() - 1); intLoop >= 0; intLoop--)
				{
					strNew = strLeft.toCharArray()[intLoop] + strNew;
					intSub++;
					if (intSub == 3 && intLoop > 0)
					{
						intSub = 0;
						strNew = "," + strNew;
					}
				}
				
				if (strRight.length() > 0)
					strNew = strNew + "." + strRight;
				// Drops one leading zero so that 0 then 7 shows 7; for 0.5 this leaves .5, which
				// the next line turns back into 0.5.
				if (strNew.startsWith("0") && strNew.length() > 1)	strNew = strNew.substring(1);
				if (strNew.startsWith(".")) strNew = "0" + strNew;
				// !process keys
			}

			// With no decimals, m_strNumber is the display text itself.
			if (m_intDecimals <= 0)
				m_strNumber = strNew.toString();
			else
			{
				if (strNew.indexOf(".") < 0)
					m_strNumber = strNew.toString() + ".";
				else
					m_strNumber = strNew.substring(0, strNew.indexOf(".")) + "." + strRight;
				// Pads with zeros up to m_intDecimals, e.g. display 12,345 with two decimals gives
				// 12,345.00 and m_dblNumber 12345.0.
				for (intLoop = 1; intLoop <= (m_intDecimals - strRight.length()); intLoop++) m_strNumber += "0";
			}
			txtDisplay.setText(strNew);
			
			m_dblNumber = Double.parseDouble(m_strNumber.replace(",", ""));
		}
	};

	/**
	 * OK only flags acceptance; the entered value is already in m_dblNumber.
	 */
	private View.OnClickListener btnOK_OnClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			m_blnOK = true;
			if (DlgNumeric.this.isShowing()) DlgNumeric.this.dismiss();
		}
	};

	/**
	 * Marks acceptance and tells getNumber to add the entry to the current value.
	 */
	private View.OnClickListener btnEkle_OnClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			m_blnOK = true;
			m_blnEkle = true;
			if (DlgNumeric.this.isShowing()) DlgNumeric.this.dismiss();
		}
	};

	
	/**
	 * Marks acceptance and tells getNumber to subtract the entry from the current value.
	 */
	private View.OnClickListener btnCikar_OnClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			m_blnOK = true;
			m_blnCikar = true;
			if (DlgNumeric.this.isShowing()) DlgNumeric.this.dismiss();
		}
	};

	public DlgNumeric(Context context)
	{
		super(context);
		m_intDecimals = 2;
		m_dblNumber = 0.0;
		m_strNumber = "0.00";
		m_blnEkleCikar = false;
		Init();
	}

	/**
	 * m_strNumber starts as 0 and Init pads it to the requested decimals, e.g. 0.00 for two.
	 */
	public DlgNumeric(Context context, Integer intDecimals)
	{
		super(context);
		m_intDecimals = intDecimals;
		m_dblNumber = 0.0;
		m_strNumber = "0";
		m_blnEkleCikar = false;
		Init();
	}

	public DlgNumeric(Context context, Integer intDecimals, Boolean blnEkleCikar)
	{
		super(context);
		m_intDecimals = intDecimals;
		m_dblNumber = 0.0;
		m_strNumber = "0";
		m_blnEkleCikar = blnEkleCikar;
		Init();
	}

	/**
	 * Works only after construction, because lblTitle is looked up in Init.
	 */
	public void setTitleSize(int intHeight, float fltTextSize)
	{
		lblTitle.getLayoutParams().height = intHeight;
		lblTitle.setTextSize(fltTextSize);
	}
	
	public void setDisplaySize(int intHeight, float fltTextSize)
	{
		txtDisplay.getLayoutParams().height = intHeight;
		txtDisplay.setTextSize(fltTextSize);
	}
	
	/**
	 * An empty key resizes every digit, C and point button; OK is resized only when named, and the
	 * two combine buttons have no key here.
	 */
	public void setButtonSize(String strKey, int intHeight, float fltTextSize)
	{
		// 1-9, 0, C, . (=DP), OK
		if (strKey.equals("") || strKey.equals("1"))
		{
			btnKey1.getLayoutParams().height = intHeight;
			btnKey1.setTextSize(fltTextSize);
		}
		if (strKey.equals("") || strKey.equals("2"))
		{
			btnKey2.getLayoutParams().height = intHeight;
			btnKey2.setTextSize(fltTextSize);
		}
		if (strKey.equals("") || strKey.equals("3"))
		{
			btnKey3.getLayoutParams().height = intHeight;
			btnKey3.setTextSize(fltTextSize);
		}
		if (strKey.equals("") || strKey.equals("4"))
		{
			btnKey4.getLayoutParams().height = intHeight;
			btnKey4.setTextSize(fltTextSize);
		}
		if (strKey.equals("") || strKey.equals("5"))
		{
			btnKey5.getLayoutParams().height = intHeight;
			btnKey5.setTextSize(fltTextSize);
		}
		if (strKey.equals("") || strKey.equals("6"))
		{
			btnKey6.getLayoutParams().height = intHeight;
			btnKey6.setTextSize(fltTextSize);
		}
		if (strKey.equals("") || strKey.equals("7"))
		{
			btnKey7.getLayoutParams().height = intHeight;
			btnKey7.setTextSize(fltTextSize);
		}
		if (strKey.equals("") || strKey.equals("8"))
		{
			btnKey8.getLayoutParams().height = intHeight;
			btnKey8.setTextSize(fltTextSize);
		}
		if (strKey.equals("") || strKey.equals("9"))
		{
			btnKey9.getLayoutParams().height = intHeight;
			btnKey9.setTextSize(fltTextSize);
		}
		
		if (strKey.equals("") || strKey.equals("0"))
		{
			btnKey0.getLayoutParams().height = intHeight;
			btnKey0.setTextSize(fltTextSize);
		}
		
		if (strKey.equals("") || strKey.equals("C"))
		{
			btnKeyC.getLayoutParams().height = intHeight;
			btnKeyC.setTextSize(fltTextSize);
		}
		
		if (strKey.equals("") || strKey.equals("DP"))
		{
			btnKeyDP.getLayoutParams().height = intHeight;
			btnKeyDP.setTextSize(fltTextSize);
		}
		
		if (strKey.equals("OK"))
		{
			btnOK.getLayoutParams().height = intHeight;
			btnOK.setTextSize(fltTextSize);
		}
	}
	
	public void setTitle(String strTitle)
	{
		lblTitle.setText(strTitle);
	}
	
	/**
	 * Returns the entry, or in combine mode fltCurrent plus or minus it; a negative result becomes
	 * 0.0, e.g. current 10 minus entry 15 returns 0.0. If neither combine button was pressed, the
	 * entry alone is returned.
	 */
	public Double getNumber(Double fltCurrent)
	{
		Double fltReturn = m_dblNumber;
		
		if (m_blnEkleCikar)
		{
			if (m_blnEkle) fltReturn = fltCurrent + m_dblNumber;
			if (m_blnCikar) fltReturn = fltCurrent - m_dblNumber;
		}
		if (fltReturn < 0) return 0.0;
		return fltReturn;
	}

	/**
	 * Formats the same result as getNumber to m_intDecimals places through etc_tools.FormatDouble.
	 */
	public String getNumberText(Double fltCurrent)
	{
		return etc_tools.FormatDouble(getNumber(fltCurrent), m_intDecimals);
	}
	
	private void Init()
	{
		// Needs m_intDecimals and m_blnEkleCikar already set, as each constructor does before
		// calling it; the title bar is removed before setContentView because Android allows window
		// features only before content is added.
		int intLoop = 0;
		
		if (m_intDecimals > 0) m_strNumber += ".";
		for (intLoop = 1; intLoop <= m_intDecimals; intLoop++) m_strNumber += "0";
		
		// Create Design
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Load Design from R.layout.dlg_numeric
		setContentView(R.layout.dlg_numeric);
		this.lblTitle = (TextView)findViewById(R.id.lblTitle);
		this.txtDisplay = (EditText)findViewById(R.id.txtDisplay);
		this.btnKey1 = (Button)findViewById(R.id.btnKey1);
		this.btnKey1.setOnClickListener(btnKeys_OnClickListener);
		this.btnKey2 = (Button)findViewById(R.id.btnKey2);
		this.btnKey2.setOnClickListener(btnKeys_OnClickListener);
		this.btnKey3 = (Button)findViewById(R.id.btnKey3);
		this.btnKey3.setOnClickListener(btnKeys_OnClickListener);
		this.btnKey4 = (Button)findViewById(R.id.btnKey4);
		this.btnKey4.setOnClickListener(btnKeys_OnClickListener);
		this.btnKey5 = (Button)findViewById(R.id.btnKey5);
		this.btnKey5.setOnClickListener(btnKeys_OnClickListener);
		this.btnKey6 = (Button)findViewById(R.id.btnKey6);
		this.btnKey6.setOnClickListener(btnKeys_OnClickListener);
		this.btnKey7 = (Button)findViewById(R.id.btnKey7);
		this.btnKey7.setOnClickListener(btnKeys_OnClickListener);
		this.btnKey8 = (Button)findViewById(R.id.btnKey8);
		this.btnKey8.setOnClickListener(btnKeys_OnClickListener);
		this.btnKey9 = (Button)findViewById(R.id.btnKey9);
		this.btnKey9.setOnClickListener(btnKeys_OnClickListener);
		this.btnKey0 = (Button)findViewById(R.id.btnKey0);
		this.btnKey0.setOnClickListener(btnKeys_OnClickListener);
		this.btnKeyC = (Button)findViewById(R.id.btnKeyC);
		this.btnKeyC.setOnClickListener(btnKeys_OnClickListener);
		this.btnKeyDP = (Button)findViewById(R.id.btnKeyDP);
		this.btnKeyDP.setOnClickListener(btnKeys_OnClickListener);
		this.btnOK = (Button)findViewById(R.id.btnOK);
		this.btnOK.setOnClickListener(btnOK_OnClickListener);
		this.btnEkle = (Button)findViewById(R.id.btnEkle);
		this.btnEkle.setOnClickListener(btnEkle_OnClickListener);
		this.btnCikar = (Button)findViewById(R.id.btnCikar);
		this.btnCikar.setOnClickListener(btnCikar_OnClickListener);
		
		// Exactly one way to close with acceptance is offered: OK alone, or the two combine
		// buttons.
		if (!m_blnEkleCikar)
		{
			btnEkle.setVisibility(View.GONE);
			btnCikar.setVisibility(View.GONE);
		}
		else
		{
			btnOK.setVisibility(View.GONE);			
		}

		// The display starts as plain 0 while m_strNumber holds the padded form.
		txtDisplay.setText("0");
	}

	/**
	 * These overrides only delegate to Dialog; the listeners call isShowing before dismiss.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void dismiss()
	{
		super.dismiss();
	}

	@Override
	public boolean isShowing()
	{
		return super.isShowing();
	}

	@Override
	public void show()
	{
		super.show();
	}
	
}
