/*
 * Name and value pair that Debug draws as one line.
 */
package com.privedor.debug;

public interface Watch
{
    public String getWatchName();

    public String getWatchValue();

}
