package com.solvarel.util;

/** Base for all objects in the Epershop Java API
    This class defines setTrace and getTrace methods
    that can be used to trace or debug objects.
    @see     ESTrace
*/
public class ESObject
{
    /** Trace to be used for the object */
    public ESTrace trace = null;

    /** Defines trace output to use for the object. */
    public void setTrace( ESTrace t)
    {
        trace = t;
    }

    /** Return the trace used by the object.
    If no trace was defined, return a new default trace.
    @see     ESTrace
    */
    public ESTrace getTrace()
    {
        // The default trace is not stored, so each call without setTrace returns a new ESTrace.
        if( trace == null) return( new ESTrace());
        return( trace);
    }
}
