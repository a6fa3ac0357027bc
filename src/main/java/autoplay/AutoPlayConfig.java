package autoplay;

/**
 * Auto-play settings a guide adapter hands to each page; the pages use it as their listener.
 */
public interface AutoPlayConfig extends AutoPlayListener {
}
