package com.meldevo.components.MicrolinkMaster.data;

//----------------------------------------------------------------------
/**
 * The reserved descriptor operators.  Each is one byte, written as two hex
 * digits.  The byte values are this build's own choice (the protocol's
 * values are not in the sources); they only have to be distinct.
 */
public final class ReservedOperators
{
    public static final Operator kEndOp = new Operator("end", "F0");
    public static final Operator kSizeOp = new Operator("size", "F1");
    public static final Operator kDefaultOp = new Operator("default", "F2");
    public static final Operator kBitMaskOp = new Operator("bitMask", "F3");
    public static final Operator kMaxMinOp = new Operator("maxMin", "F4");
    public static final Operator kEscapeSeqOp = new Operator("escapeSeq", "F5");
    public static final Operator kCondDescOp = new Operator("conditionalDescriptor", "F6");
    public static final Operator kCondElseOp = new Operator("conditionalElse", "F7");
    public static final Operator kCondOtherOp = new Operator("conditionalOtherwise", "F8");

    private ReservedOperators()
    {
    }
}
