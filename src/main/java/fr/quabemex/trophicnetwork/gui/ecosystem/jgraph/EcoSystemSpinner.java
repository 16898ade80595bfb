/*
 * Text field that edits one bounded number of type Byte, Short, Integer, Long, Float or Double.
 * Text is committed on Enter or on focus loss. checkValue parses it and keeps it only if it lies
 * between min and max, then notifies the change listeners. It always rewrites the text from the
 * held value, so rejected input reverts. Gaining focus selects the whole text for retyping.
 */
package fr.quabemex.trophicnetwork.gui.ecosystem.jgraph;

import fr.quabemex.trophicnetwork.util.impl.ListSet;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Collection;

import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class EcoSystemSpinner<Type extends Number> extends JTextField {

	/**
	 * Generated serialID
	 */
	private static final long serialVersionUID = 3896757698343337181L;
	private final Comparable<Type> minValue;
	private final Comparable<Type> maxValue;
	/**
	 * Current value
	 */
	private Type value;
	private final boolean isPercentage;
	private final Collection<ChangeListener> changeListeners = new ListSet<ChangeListener>();
	public EcoSystemSpinner(Type current,final Comparable<Type> min,final Comparable<Type> max, final boolean isPercentage){
		super();
		if(current==null||min==null||max==null)
			throw new IllegalArgumentException("Null Pointer.");
		
		// The exact boxed class is checked, so subclasses and other Number types are refused;
		// parse later picks its parser from the class of the held value.
		if(!(	current.getClass().equals(Byte.class)||
				current.getClass().equals(Short.class)||
				current.getClass().equals(Integer.class)||
				current.getClass().equals(Long.class)||
				current.getClass().equals(Float.class)||
				current.getClass().equals(Double.class))
		) throw new IllegalArgumentException("Unsupported Number.");
		
		// min and max are compared against Type values: min.compareTo(current) <= 0 means min <=
		// current, and max.compareTo(current) >= 0 means current <= max.
		if(!(min.compareTo(current)<=0&&max.compareTo(current)>=0))
			throw new IllegalArgumentException("Illegal Argument. MinValue<=Value<=MaxValue needed.");
		this.value = current;
		this.minValue = min;
		this.maxValue = max;
		this.isPercentage = isPercentage;
		refreshText();
		
		addKeyListener(new KeyAdapter() {
			
			@Override
			public void keyPressed(KeyEvent e) {
				if(e.getKeyCode()==KeyEvent.VK_ENTER){
					checkValue();
				}
				
			}
		});
		
		addFocusListener(new FocusAdapter() {
			
			@Override
			public void focusLost(FocusEvent e) {
				checkValue();
			}
			
			@Override
			public void focusGained(FocusEvent e) {
				setSelectionStart(0);
				setSelectionEnd(getText().length());
			}
		});
		
	}
	
	private void checkValue(){
		Type newValue = parse(getText());
		// Listeners fire for every accepted value, even one equal to the old value; out-of-range
		// or unparsable text only reverts the display.
		if(newValue != null &&  minValue.compareTo(newValue)<=0 && maxValue.compareTo(newValue)>=0){
			value = newValue;
			triggerChangeListener();
		}
		refreshText();
	}
	
	private void refreshText(){
		setText(value.toString()+(isPercentage?"%":""));
	}
	
	@SuppressWarnings("unchecked")
	protected Type parse(String s) {
		if(s==null){
			return null;
		}
		//replace commas by dot
		s = s.trim();
		// Each comma becomes a dot, and then one trailing percent sign is dropped. Example:
		// "12,5%" becomes "12.5", which gives the Double 12.5; in an Integer field the same text
		// fails to parse and null is returned.
		for(int comma = s.indexOf(','); comma!=-1 ; comma = s.indexOf(',')){
			s = s.substring(0, comma)+"."+s.substring(comma+1);
		}
		//ignore percent
		
		if(s.endsWith("%"))
			s = s.substring(0,s.length()-1);
		try{
			Type v = null;
			if(value instanceof Byte)
				v = (Type)new Byte(Byte.parseByte(s));
			else if(value instanceof Short)
				v = (Type)new Short(Short.parseShort(s));
			else if(value instanceof Integer)
				v = (Type)new Integer(Integer.parseInt(s));
			else if(value instanceof Long)
				v = (Type)new Long(Long.parseLong(s));
			else if(value instanceof Float)
				v = (Type)new Float(Float.parseFloat(s));
			else if(value instanceof Double)
				v = (Type)new Double(Double.parseDouble(s));
			else
				return null;
			return v;
		}
		catch(ClassCastException e1){}
		catch(NumberFormatException e){}
		return null;
	}
	
	public Type getValue(){
		return value;
	}
	
	public void addChangeListener(ChangeListener l){
		changeListeners.add(l);
	}
	
	public void removeChangeListener(ChangeListener l){
		changeListeners.remove(l);
	}
	
	private void triggerChangeListener(){
		ChangeEvent event = new ChangeEvent(this);
		for(ChangeListener l: changeListeners)
			l.stateChanged(event);
	}
}
