/*
 * Read-only holder of a server's code, code2 and name; nothing here assigns the fields, so a new
 * instance returns null from every getter.
 */
package com.dornetor.sdk.pgbase.data;

/**
 * A game server: its internal code, its game code and its name.
 */
public class ServerVO
{
    private String code;
    private String code2;
    private String name;

    public String getCode()
    {
        return code;
    }

    public String getCode2()
    {
        return code2;
    }

    public String getName()
    {
        return name;
    }
}
