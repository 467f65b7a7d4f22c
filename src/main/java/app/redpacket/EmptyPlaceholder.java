package app.redpacket;

/**
 * Declares no fields or methods beyond the implicit default constructor.
 */
public class EmptyPlaceholder {
}
