/*
 * One profile from list or search results, as ResultProfileAdapter shows it.
 */
package com.obvevo.ghanadatingsite;

public class ResultProfile {
    public String Username;
    public String Bio;
    public String BirthDate;
    public String Photo;
    public String Place;
}
