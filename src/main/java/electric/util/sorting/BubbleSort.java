/*
 * Sorts in place by passes that swap out-of-order neighbours; equal items never swap, so their
 * order is kept.
 */
package electric.util.sorting;

import java.util.Comparator;

/**
 * a stable in-place sort for short arrays
 */
public final class BubbleSort
{
	public static void sort( Object[] array, Comparator comparator )
	{
		for( int end = array.length - 1; end > 0; end-- )
		{
			boolean swapped = false;

			for( int i = 0; i < end; i++ )
			{
				if( comparator.compare( array[ i ], array[ i + 1 ] ) > 0 )
				{
					Object swap = array[ i ];
					array[ i ] = array[ i + 1 ];
					array[ i + 1 ] = swap;
					swapped = true;
				}
			}

			// No swap in a whole pass means the array is already sorted, so stop early.
			if( !swapped )
			{
				return;
			}
		}
	}
}
