package talrovex;

/**
 * Clase base de sprites
 */


public abstract class MotherClass 
{

	/**
	 * Empty hook for subclasses to override.
	 */
	public void changeAnimation()
	{
		
	}
}
