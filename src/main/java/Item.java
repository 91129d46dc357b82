/**
 * An item sold in the RockZone shop, read from /shop/items.txt
 */
public class Item
{
	public String name;
	public String description;
	public int price;

	// can be bought more than once
	public boolean multiple;

	// goes to the Suitcase to be used later, else takes effect when bought
	public boolean usable;

	// stat changes, in percent
	public int stardomBoost = 0;
	public int egoBoost = 0;
	public int happinessBoost = 0;
	public int fitnessBoost = 0;

	public Item(String name, String description, int price, boolean multiple, boolean usable)
	{
		this.name = name;
		this.description = description;
		this.price = price;
		this.multiple = multiple;
		this.usable = usable;
	}

	public void setCosts(int stardom, int ego, int happiness, int fitness)
	{
		stardomBoost = stardom;
		egoBoost = ego;
		happinessBoost = happiness;
		fitnessBoost = fitness;
	}
}
