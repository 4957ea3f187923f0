package electric.xml.io;

import java.util.ArrayList;
import java.util.Date;

/**
 * a bean of public fields for the type mapping tests.
 */
public class Person
{
	public String name;
	public int age;
	public double score;
	public boolean active;
	public Date born;
	public int[] lucky;
	public Address home;
	public ArrayList tags;
	public Pet pet;

	/**
	 * a nested bean.
	 */
	public static class Pet
	{
		public String kind;
	}
}
