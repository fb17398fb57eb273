/*
 * Checks that QueryBuilder always writes name, weight, italic, width and besteffort in that order,
 * whatever order the setters were called in.
 */
package net.dravafen.papertrell.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class QueryBuilderTest {

    @Test
    public void theQueryNamesFamilyWeightItalicWidthAndBestEffort() {
        String query = new QueryBuilder("Aleo").withBestEffort(true).withItalic(0.0f).withWeight(400).withWidth(1.0f).build();
        assertEquals("name=Aleo&weight=400&italic=0.0&width=1.0&besteffort=true", query);
    }
}
