/*
 * Watch that pairs a fixed name with the held object's current toString.
 */
package com.privedor.debug;

public class ObjectWatch implements Watch
{
    String name;
    Object object;

    public ObjectWatch(String name,Object object)
    {
        this.name=name;
        this.object=object;
    }
    
    public String getWatchName()
    {
        return name;
    }

    public String getWatchValue()
    {
        return object.toString();
    }
}
