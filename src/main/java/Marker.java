/**
 * Adds no members of its own; it is a distinct Unit subclass.
 */
public final class Marker extends Unit
{
}
