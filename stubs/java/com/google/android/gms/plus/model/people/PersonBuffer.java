/*
 * Stand-in for Google+ PersonBuffer: the people of one result, iterated and then closed.
 */
package com.google.android.gms.plus.model.people;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PersonBuffer implements Iterable<Person> {
    private final ArrayList<Person> m_people;

    public PersonBuffer(List<Person> people) {
        m_people = new ArrayList<Person>(people);
    }

    public int getCount() {
        return m_people.size();
    }

    @Override
    public Iterator<Person> iterator() {
        return m_people.iterator();
    }

    public void close() {
        m_people.clear();
    }
}
