package app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScaledPictureTest
{
	/** At 100% the scaled picture, read where the intro and the stage end draw it, is the source. */
	@Test
	public void aPictureScaledAtFullSizeReadsBackAtOffsetThree()
	{
		final int w = 5, h = 3;
		// Layout: width, height, row stride 128, then pixels from offset 3, rows 128 apart.
		final int[] src = new int[ 3 + 128 * h ];
		src[ 0 ] = w;
		src[ 1 ] = h;
		src[ 2 ] = 128;
		// Each pixel holds its own index, so a misplaced read shows.
		for ( int i = 3; i < src.length; i++ )
			src[ i ] = i;
		final int[] dst = new int[ src.length ];
		assertEquals( w, MainMenu.createScaledImage( src, dst, 100, true, 7 ) );
		assertEquals( w, dst[ 0 ] );
		assertEquals( h, dst[ 1 ] );
		for ( int y = 0; y < h; y++ )
			for ( int x = 0; x < w; x++ )
				assertEquals( src[ 3 + y * 128 + x ], dst[ 3 + y * dst[ 0 ] + x ] );
	}
}
