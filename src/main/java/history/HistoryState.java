package history;

/**
 * What an image-map region of a subpod links to: a query to run (waQueryInput), a web page
 * (webUrl) and its title. The subpod view keeps it as the region button's tag.
 */
public final class HistoryState
{
    public String waQueryInput;
    public String webUrl;
    public String title;
}
