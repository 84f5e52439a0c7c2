/*
 * Plain mutable record, filled both from the provider catalog and from stored favorites.
 */
package a2;

// One catalog item: a live channel, a movie or a series.
public final class ChannelItem {
    public String type;
    public String id;
    public String name;
    public String logoUrl;
    public String url;
    public boolean adult;
}
