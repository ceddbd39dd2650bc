/*
 * StringWrapper.string_match is a case-insensitive regex test that must cover the whole text,
 * including Cyrillic letters such as Ё. string_replace_array_random replaces each whole-word,
 * case-insensitive match of any |-separated pattern with a replacement chosen at random from a
 * |-separated list.
 */
package com.ralvanex.framework.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvanex.pokerjet.GameHost;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class StringWrapperTest extends GameHost {
    @Test
    public void matchesWholeTextIgnoringCase() {
        assertTrue(StringWrapper.string_match("СТОЛ №5 Ёлка", "стол №\\d ёлка"));
        assertFalse(StringWrapper.string_match("стол №5 ёлка и ещё", "стол №\\d ёлка"));
    }

    @Test
    public void replacesWholeWordsEachWithARandomAlternative() {
        Set<String> results = new HashSet<>();
        // Forty runs with two choices per match make identical results on every run very unlikely,
        // so more than one distinct result shows the choice is random. Words that only contain a
        // pattern, such as "badge", are left alone.
        for (int i = 0; i < 40; i++) {
            String text = StringWrapper.string_replace_array_random("Bad cards, лох, bad badge, лохматый", "bad|лох", "good|друг");
            assertTrue(text, text.matches("(good|друг) cards, (good|друг), (good|друг) badge, лохматый"));
            results.add(text);
        }
        assertTrue(results.size() > 1);
    }
}
