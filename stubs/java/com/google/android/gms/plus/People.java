/*
 * Stand-in for Google+ people API: the signed-in player's connected people are the ones a test gives
 * through setConnected.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.util.ArrayList;

public class People {
    /**
     * Holds only the buffer, while the Plus result also carries a status and a next page token.
     */
    public static class LoadPeopleResult implements Result {
        private final PersonBuffer m_buffer;

        LoadPeopleResult(PersonBuffer buffer) {
            m_buffer = buffer;
        }

        public PersonBuffer getPersonBuffer() {
            return m_buffer;
        }
    }

    private final ArrayList<Person> m_connected = new ArrayList<Person>();

    People() {
    }

    /** Test hook: the player's connected people, by id (a null id is a person without one). */
    public void setConnected(String... ids) {
        m_connected.clear();
        for (String id : ids) {
            m_connected.add(new Person(id));
        }
    }

    public PendingResult<LoadPeopleResult> loadConnected(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected");
        }
        return new PendingResult<LoadPeopleResult>(new LoadPeopleResult(new PersonBuffer(m_connected)));
    }
}
