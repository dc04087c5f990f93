package talrovex;

/**
 * Plain data holder filled by ANIManager.load; frames stays null when the file declares no frames.
 */
public class Animation
{
	// Identificador de la animación
    public short id;
    //Loop:
    // 0 - Parar al llegar al último frame
    // 1 - Bucle infinito
    // 2 - Ping-pong
    public byte loop;
    //Frames - dx / dy se aplican encima de lo que hay en el sprite
    public short frames[];
}
