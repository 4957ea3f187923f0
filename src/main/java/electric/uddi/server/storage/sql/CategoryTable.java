/*
 * Writes and reads categories in the CATEGORY table under the key of the entity they belong to,
 * using an SQLClient supplied by the owning table. insert batches one INSERT per category, and
 * select rebuilds the categories in result order.
 */
package electric.uddi.server.storage.sql;

import electric.sql.ResultInfo;
import electric.sql.SQLClient;
import electric.uddi.Category;
import electric.util.array.ArrayUtil;
import electric.util.string.Strings;

import java.sql.SQLException;

/**
 * Stores categories in the CATEGORY table under the key of what they categorize.
 */
class CategoryTable implements ISQLUDDIStorageConstants
{
	private SQLClient sqlClient;

	CategoryTable( SQLClient sqlClient )
	{
		this.sqlClient = sqlClient;
	}

	// a category without a tModel key is stored with the given one
	void insert( Category categories[], String key, String tModelKey ) throws SQLException
	{
		// An empty categories array yields zero statements, which are passed to execute as they
		// are.
		String statements[] = new String[ categories.length ];
		Object values[][] = new Object[ categories.length ][];

		for ( int i=0; i<categories.length; i++ )
		{
			String categoryTModelKey = categories[i].getTModelKey();
			statements[i] = "INSERT into CATEGORY (NAME, VALUE, CATEGORY_KEY, TMODEL_KEY) VALUES (?, ?, ?, ?)";
			// Name and value go through Strings.replaceNull, but the key and tModel key do not.
			// For example, with a default of K, a category whose tModel key is null is stored with
			// K, while one carrying its own key keeps that key.
			values[i] = new Object[] { Strings.replaceNull( categories[i].getName() ), Strings.replaceNull( categories[i].getValue() ),
			 key, categoryTModelKey != null ? categoryTModelKey : tModelKey };
		}

		sqlClient.execute( statements, values );
	}

	Category[] select( String key ) throws SQLException
	{
		Category categories[] = new Category[0];
		ResultInfo resultSet = sqlClient.select( "SELECT NAME, VALUE, TMODEL_KEY from CATEGORY where CATEGORY_KEY = ?", new Object[] { key } );

		try
		{
			while ( resultSet.next() )
			{
				Category category = new Category( resultSet.getString( 1 ), resultSet.getString( 2 ), resultSet.getString( 3 ) );
				// Grows the array by one per row. No rows give an empty array, never null.
				categories = (Category[])ArrayUtil.addElement( categories, category );
			}
		}
		finally
		{
			resultSet.close();
		}

		return categories;
	}
}
