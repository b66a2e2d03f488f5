/*
 * Custom layout that lets the user set a red, green and blue value, each shown as two uppercase
 * hex digits with an up and a down button. The constructor takes the start values from styled
 * attributes, inflates the myhexpicker layout into itself, binds its child views by position and
 * wires six click listeners. Each listener parses the channel's current text as hex. It raises the
 * number by one unless it is already 0xFF or more, or lowers it unless it is 0 or less, then
 * writes the text back and stores the number through a private setter. The public setters update
 * both text and number.
 */
package de.mivarix.MeinDienstplan.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.mivarix.MeinDienstplan.R;

import app.roster.IconSets;

public class MyHexPicker extends RelativeLayout{
	
	// Anzeigeelemente
	private Button redUp = null, greenUp = null, blueUp = null, redDown = null, greenDown = null, blueDown = null;
	private TextView redText = null, greenText = null, blueText = null;
	
	// Werte der Farbpicker
	private int redValue = 0, greenValue = 0, blueValue = 0;
	
	private boolean changed = false;
	
	private Context Kontext;

	public MyHexPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.Kontext = context;
		
		// Index 2 of the attribute array feeds red, 1 feeds green and 0 feeds blue. A missing
		// attribute starts that channel at 0.
		TypedArray farbe = context.obtainStyledAttributes(attrs, IconSets.tagIconIds, 0, 0);
		
		// Farbwerte aus Attributen holen
		this.redValue = farbe.getInteger(2, 0);
		this.greenValue = farbe.getInteger(1, 0);
		this.blueValue = farbe.getInteger(0, 0);
		
		// recycle comes after all three reads because the TypedArray must not be used once
		// recycled.
		farbe.recycle();
		
		// Picker anzeigen
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.myhexpicker, this, true);
		
		// The inflated layout is the first child of this view because inflate was told to attach
		// it here.
		RelativeLayout layout = (RelativeLayout)this.getChildAt(0);
		
		// Anzeigeelemente zuordnen
		redUp = (Button)layout.getChildAt(0); greenUp = (Button)layout.getChildAt(1); blueUp = (Button)layout.getChildAt(2);
		redDown = (Button)layout.getChildAt(6); greenDown = (Button)layout.getChildAt(7); blueDown = (Button)layout.getChildAt(8);
		
		redText = (TextView)layout.getChildAt(3); greenText = (TextView)layout.getChildAt(4); blueText = (TextView)layout.getChildAt(5);
		
		String roterWert, gruenerWert, blauerWert;
		
		// Pads a single hex digit with a leading zero: 10 becomes "a", then "0a", shown as "0A",
		// while 200 gives "C8".
		if(this.redValue >= 16)
			roterWert = Integer.toHexString(this.redValue);
		else
			roterWert = "0" + Integer.toHexString(this.redValue);
		
		if(this.greenValue >= 16)
			gruenerWert = Integer.toHexString(this.greenValue);
		else
			gruenerWert = "0" + Integer.toHexString(this.greenValue);
		
		if(this.blueValue >= 16)
			blauerWert = Integer.toHexString(this.blueValue);
		else
			blauerWert = "0" + Integer.toHexString(this.blueValue);
		
		this.redText.setText(roterWert.toUpperCase()); this.greenText.setText(gruenerWert.toUpperCase()); this.blueText.setText(blauerWert.toUpperCase()); 
		
		// OnClickListener
		this.redUp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TextView rot = getRedTextView();
				
				// The displayed text, not redValue, is the source of the current number, so text
				// and field must stay in step. Text with non-hex characters makes valueOf throw
				// NumberFormatException.
				int RotWert = Integer.valueOf(rot.getText().toString(), 16);
				
				// Clamps at the top: at FF the click leaves 255 unchanged.
				if(RotWert < 0xFF)
					RotWert += 1;
				
				
				String roterWert;
				
				if(RotWert >= 16)
					roterWert = Integer.toHexString(RotWert);
				else
					roterWert = "0" + Integer.toHexString(RotWert);
			
				
				rot.setText(roterWert.toUpperCase());
				// Keeps the stored value that getRotWert returns in step with the text.
				setRedValue(RotWert);
			}
		});
		
		this.greenUp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TextView gruen = getGreenTextView();
				
				int GruenWert = Integer.valueOf(gruen.getText().toString(), 16);
				
				if(GruenWert < 0xFF)
					GruenWert += 1;
				
				
				String gruenerWert;
				
				if(GruenWert >= 16)
					gruenerWert = Integer.toHexString(GruenWert);
				else
					gruenerWert = "0" + Integer.toHexString(GruenWert);
			
				
				gruen.setText(gruenerWert.toUpperCase());
				setGreenValue(GruenWert);
			}
		});
		
		this.blueUp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TextView blau = getBlueTextView();
				
				int BlauWert = Integer.valueOf(blau.getText().toString(), 16);
				
				if(BlauWert < 0xFF)
					BlauWert += 1;
				
				
				String blauerWert;
				
				if(BlauWert >= 16)
					blauerWert = Integer.toHexString(BlauWert);
				else
					blauerWert = "0" + Integer.toHexString(BlauWert);
			
				
				blau.setText(blauerWert.toUpperCase());
				setBlueValue(BlauWert);
			}
		});
		
		
		this.redDown.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TextView rot = getRedTextView();
				
				int RotWert = Integer.valueOf(rot.getText().toString(), 16);
				
				// Clamps at the bottom: at 00 the value stays 0, so a click never makes it
				// negative.
				if(RotWert > 0x00)
					RotWert -= 1;
				
				
				String roterWert;
				
				if(RotWert >= 16)
					roterWert = Integer.toHexString(RotWert);
				else
					roterWert = "0" + Integer.toHexString(RotWert);
			
				
				rot.setText(roterWert.toUpperCase());
				setRedValue(RotWert);
			}
		});
		
		this.greenDown.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TextView gruen = getGreenTextView();
				
				int GruenWert = Integer.valueOf(gruen.getText().toString(), 16);
				
				if(GruenWert > 0x00)
					GruenWert -= 1;
				
				
				String gruenerWert;
				
				if(GruenWert >= 16)
					gruenerWert = Integer.toHexString(GruenWert);
				else
					gruenerWert = "0" + Integer.toHexString(GruenWert);
			
				
				gruen.setText(gruenerWert.toUpperCase());
				setGreenValue(GruenWert);
			}
		});
		
		this.blueDown.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TextView blau = getBlueTextView();
				
				int BlauWert = Integer.valueOf(blau.getText().toString(), 16);
				
				if(BlauWert > 0x00)
					BlauWert -= 1;
				
				
				String blauerWert;
				
				if(BlauWert >= 16)
					blauerWert = Integer.toHexString(BlauWert);
				else
					blauerWert = "0" + Integer.toHexString(BlauWert);
			
				
				blau.setText(blauerWert.toUpperCase());
				setBlueValue(BlauWert);
			}
		});
	}
	
	// Getter
	public int getRotWert(){
		// Returns the value last stored by the constructor, a button click or a public setter,
		// without re-reading the text.
		return this.redValue;
	}
	
	public int getGruenWert(){
		return this.greenValue;
	}
	
	public int getBlauWert(){
		return this.blueValue;
	}
	
	
	// Zugriffe fuer die OnClickListener
	private TextView getRedTextView(){
		return this.redText;
	}
	
	private TextView getGreenTextView(){
		return this.greenText;
	}
	
	private TextView getBlueTextView(){
		return this.blueText;
	}
	
	private void setRedValue(int rotWert){
		this.redValue = rotWert;
	}
	
	private void setGreenValue(int gruenerWert){
		this.greenValue = gruenerWert;
	}
	
	private void setBlueValue(int blauerWert){
		this.blueValue = blauerWert;
	}
	
	
	// Public setter
	public void setRotWert (int rotWertNeu){
		// Unlike the buttons, these setters do not clamp: 300 is shown as "12C", three digits, and
		// stored as 300.
		String neuer_rotWert;
		if(rotWertNeu >= 16)
			neuer_rotWert = Integer.toHexString(rotWertNeu);
		else
			neuer_rotWert = "0" + Integer.toHexString(rotWertNeu);
		
		this.redText.setText(neuer_rotWert.toUpperCase());
		this.redValue = rotWertNeu;
	}
	
	public void setGruenWert (int gruenWertNeu){
		String neuer_gruenWert;
		if(gruenWertNeu >= 16)
			neuer_gruenWert = Integer.toHexString(gruenWertNeu);
		else
			neuer_gruenWert = "0" + Integer.toHexString(gruenWertNeu);
		
		this.greenText.setText(neuer_gruenWert.toUpperCase());
		this.greenValue = gruenWertNeu;
	}
	
	/**
	 * Same formatting and storing as setRotWert, applied to the blue text and value.
	 */
	public void setBlauWert (int blauWertNeu){
		String neuer_blauWert;
		if(blauWertNeu >= 16)
			neuer_blauWert = Integer.toHexString(blauWertNeu);
		else
			neuer_blauWert = "0" + Integer.toHexString(blauWertNeu);
		
		this.blueText.setText(neuer_blauWert.toUpperCase());
		this.blueValue = blauWertNeu;
	}
}
