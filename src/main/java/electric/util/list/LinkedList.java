package electric.util.list;

/**
 * a linked list of objects
 */
public class LinkedList extends java.util.LinkedList
{
}
