package electric.xml.io;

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
}
