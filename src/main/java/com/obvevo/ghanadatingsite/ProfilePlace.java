/*
 * Place choice for the spinner; toString returns Name, which adapters display.
 */
package com.obvevo.ghanadatingsite;

public class ProfilePlace {
    public String Code;
    public String Name;

    @Override
    public String toString() {
        return Name;
    }
}
