/*
 * Base type for the protocol data records: an event listener fixed to the DATA micro event,
 * carrying an enum wrapper and a canvas data object. Subclass constructors read their own fields
 * from the StringProtocol under a key prefix. Their toString(StringBuffer) overrides can call this
 * one first to get the separator and wrapper header. The static print helpers let records dump
 * arrays in the same line-per-entry text format.
 */
package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.events.EventListener;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.ui.components.canvas.CanvasData;

public class DataObject extends EventListener {
	public final CanvasData canvasData = new CanvasData();
	protected EnumWrapperGen ew;
	public static final String						KEY_NAME_COUNT		= "~Count";
	public static final String						VALUE_TRUE			= "True";
	
	public DataObject() {
		super(MicroEvents.DATA);
	}
	
	/**
	 * Only ew is kept here; st and prefix are accepted so that subclass constructors can pass them
	 * through and then read their own keys.
	 */
	public DataObject( StringProtocol st, String prefix, EnumWrapperGen ew ) {
		super(MicroEvents.DATA);
		this.ew = ew;
	}

    public DataObject( EnumWrapperGen ew ) {
        // For records built in code rather than parsed, such as InAppInternalPaymentData; the
        // source and prefix are passed as null.
        this(null, null, ew);
    }

	public EnumWrapperGen getEWrapper() {
		return ew;
	}
	
	public static enum MicroEvents { DATA }
	
    @Override
    public int getMacroType() {
    	return 5;
    }
    
    /**
     * The cast holds because each constructor shown passes MicroEvents.DATA to the superclass.
     */
    @Override
    public MicroEvents getMicroType() {
    	return (MicroEvents)super.getMicroType();
    }
    
	/**
	 * Dereferences ew, so a record built with the no-arg constructor, where ew is still null,
	 * throws a NullPointerException here.
	 */
	public void toString( StringBuffer sb ) {
		sb.append( "----\n" );
		sb.append( "enumWrapper type = " + ew.getType() );
		sb.append( "\n" );

		sb.append( "enumWrapper enum = " + ew.getEnum() );
		sb.append( "\n" );
	}
	
	/**
	 * The first line shows the array reference, not its contents. Null elements are skipped, so
	 * their index is missing from the output, and each element appends its own lines.
	 */
	public static void printObjectArray( StringBuffer sb, String fieldName, DataObject[] array ) {
		sb.append( fieldName + "=" + array );
		sb.append( "\n" );
		
		if( array != null && array.length > 0 ) {
			for( int i = 0; i < array.length; i++ ) {
				if( array[ i ] != null ) {
					sb.append( fieldName + "[" + i + "] = " );
					array[ i ].toString( sb );
				}
			}
		}
		else {
			// Reached only when the array is null or empty. The closing newline below is appended
			// in every case.
			if( array == null )
				sb.append( fieldName + " array is null" );
			else if( array.length == 0 )
				sb.append( fieldName + " array lenght is 0" );
		}
		sb.append( "\n" );
	}
	
	/**
	 * One line per element, for example {7, 9} under "ids" gives "ids[0] = 7" and "ids[1] = 9".
	 */
	public static void printIntArray( StringBuffer sb, String fieldName, int[] array ) {
		sb.append( fieldName + "=" + array );
		sb.append( "\n" );
		
		if( array != null && array.length > 0 ) {
			for( int i = 0; i < array.length; i++ ) {
				sb.append( fieldName + "[" + i + "] = " + array[ i ] );
				sb.append( "\n" );
			}
		}
		else {
			if( array == null )
				sb.append( fieldName + " array is null" );
			else if( array.length == 0 )
				sb.append( fieldName + " array lenght is 0" );
		}
		sb.append( "\n" );
	}
	
	public static void printLongArray( StringBuffer sb, String fieldName, long[] array ) {
		sb.append( fieldName + "=" + array );
		sb.append( "\n" );
		
		if( array != null && array.length > 0 ) {
			for( int i = 0; i < array.length; i++ ) {
				sb.append( fieldName + "[" + i + "] = " + array[ i ] );
				sb.append( "\n" );
			}
		}
		else {
			if( array == null )
				sb.append( fieldName + " array is null" );
			else if( array.length == 0 )
				sb.append( fieldName + " array lenght is 0" );
		}
		sb.append( "\n" );
	}

	public static void printStringArray( StringBuffer sb, String fieldName, String[] array ) {
		sb.append( fieldName + "=" + array );
		sb.append( "\n" );
		
		if( array != null && array.length > 0 ) {
			for( int i = 0; i < array.length; i++ ) {
				sb.append( fieldName + "[" + i + "] = " + array[ i ] );
				sb.append( "\n" );
			}
		}
		else {
			if( array == null )
				sb.append( fieldName + " array is null" );
			else if( array.length == 0 )
				sb.append( fieldName + " array lenght is 0" );
		}
		sb.append( "\n" );
	}
}
