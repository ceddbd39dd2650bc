/*
 * Stand-in for Google+ Person: one of the player's connected people.
 */
package com.google.android.gms.plus.model.people;

public class Person {
    private final String m_id;

    /**
     * Holds only an id, unlike the Plus Person.
     */
    public Person(String id) {
        m_id = id;
    }

    public String getId() {
        return m_id;
    }
}
