/*
 * Defines integer codes for data types as public constants, numbered consecutively from 0 to 28
 * with no gaps or repeats, so any two distinct type codes compare unequal with ==.
 */
package renvaza.util;

public class DataType {

    public static final int TYPE_BOOL = 0;

    public static final int TYPE_INT = 1;

    public static final int TYPE_BYTE = 2;

    public static final int TYPE_WORD = 3;

    public static final int TYPE_DINT = 4;

    public static final int TYPE_DWORD = 5;

    public static final int TYPE_REAL = 6;

    public static final int TYPE_TIME = 7;

    public static final int TYPE_STRING = 8;

    public static final int TYPE_ARRAY = 9;

    public static final int TYPE_ENUM = 10;

    public static final int TYPE_USERDEF = 11;

    public static final int TYPE_BITORBYTE = 12;

    public static final int TYPE_POINTER = 13;

    public static final int TYPE_SINT = 14;

    public static final int TYPE_USINT = 15;

    public static final int TYPE_UINT = 16;

    public static final int TYPE_UDINT = 17;

    public static final int TYPE_DATE = 18;

    public static final int TYPE_TOD = 19;

    public static final int TYPE_DT = 20;

    public static final int TYPE_VOID = 21;

    public static final int TYPE_LREAL = 22;

    public static final int TYPE_REF = 23;

    public static final int TYPE_SUBRANGE = 24;

    public static final int TYPE_LBITORBYTE = 25;

    public static final int TYPE_LINT = 26;

    public static final int TYPE_ULINT = 27;
    
    /**
     * The highest code; with TYPE_BOOL at 0 the codes cover every value from 0 to 28.
     */
    public final static int TYPE_LWORD = 28;
}
