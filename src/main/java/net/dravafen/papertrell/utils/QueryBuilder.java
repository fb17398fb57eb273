/*
 * Collects optional font attributes on a fluent builder and writes them out as one
 * ampersand-joined query. Each with method overwrites its field and returns the same builder, and
 * build() leaves out any field still null.
 */
package net.dravafen.papertrell.utils;

/**
 * Builds the font provider's query, e.g. "name=Aleo&weight=400&italic=0.0&width=1.0&besteffort=true".
 */
public class QueryBuilder {
    private final String familyName;
    private Float width = null;
    private Integer weight = null;
    private Float italic = null;
    /**
     * Boxed types use null to mean "not set", which is different from 0 or false; those values are
     * written whenever they are set.
     */
    private Boolean bestEffort = null;

    public QueryBuilder(String familyName) {
        this.familyName = familyName;
    }

    public QueryBuilder withWidth(float width) {
        this.width = width;
        return this;
    }

    public QueryBuilder withWeight(int weight) {
        this.weight = weight;
        return this;
    }

    public QueryBuilder withItalic(float italic) {
        this.italic = italic;
        return this;
    }

    public QueryBuilder withBestEffort(boolean bestEffort) {
        this.bestEffort = bestEffort;
        return this;
    }

    public String build() {
        // The order is fixed as weight, italic, width, besteffort, whatever the call order. Floats
        // print with a decimal, so withItalic(0) gives "italic=0.0". The family name is appended
        // as given.
        StringBuilder query = new StringBuilder("name=").append(familyName);
        if (weight != null) {
            query.append("&weight=").append(weight);
        }
        if (italic != null) {
            query.append("&italic=").append(italic);
        }
        if (width != null) {
            query.append("&width=").append(width);
        }
        if (bestEffort != null) {
            query.append("&besteffort=").append(bestEffort);
        }
        return query.toString();
    }
}
