/**
 * Holds static lookup tables that implementing classes such as AnimationTask read without
 * qualification. levelTable has one row per level, indexed by level minus one, and AnimationTask
 * reads its column 1 as a millisecond interval. The other tables have four ints per row.
 */
public interface GameConstants {

		
		
		/**
		 * levelTable is built once, when the interface is initialised. It has seven rows, so any
		 * level outside 1 to 7 makes levelTable[level - 1] throw ArrayIndexOutOfBoundsException.
		 */
		static final int levelTable[][] = createLevelTable();
  
		static final int positions[][] = {{0, 0, 0, 0}, {75, 60, 0, 2}, {46, 100, 0, 1}, {106, 100, 0, 3}, {40, 134, 0, 4}, {113, 134, 0, 6}, {20, 164, 0, 7}, {75, 171, 0, 8}, {132, 164, 0, 9}};
	
		static final int frameRects[][] = { {55,184,17,16}, {54,200,18,16}, {152,178,17,17}, {72,189,17,17}, {0,223,26,26}, {27,223,26,25}, {54,223,26,25}, 		
			           					{80,222,26,27}, {108,130,41,41},  {0,184,40,39}, {149,130,38,41}, {108,171,43,41}, {64,65,54,55}, {54,130,54,54}, {0,130,54,54},
			           				    {118,65,55,54}, {0,0,65,65},{130,0,65,64}, {65,0,65,65}, {0,65,64,65} };
		
		static final int clipRects[][] = { {0,0,0,0}, {0x1f,0x2b,0x6,0x6}, {0x1f,0x25,0x5,0x5}, {0x8,0x2c,0x7,0x5}, {0x8,0x22,0x7,0xa}, {0x20,0x1f,0x5,0x5}, 
									 { 0xf,0x19,0x8,0x8}, {0x8,0x14,0x7,0xe}, {0x17,0x19,0x9,0x9}, {0xf,0x12,0xe,0x7}, {0x1d,0xe,0x5,0x7}, {0x1b,0x7,0xa,0x7}, {0xf,0x7,0xb,0xb},
									 { 0x10,0x0,0x14,0x7}, {0x8,0x0,0x7,0x14}, {0x20,0x16,0x5,0x7}, {0x0,0x22,0x7,0xa}, {0x0,0x14,0x7,0xe}, {0x0,0x0,0x7,0x14}, {0x2,0x2d,0x3,0x3}
								    };
		
		
		
		/**
		 * Each call returns a new array, but only the one stored in levelTable is shared.
		 */
		static int[][] createLevelTable()
		    {
		        return new int[][] 
		        {
		            {
		                1, 100, 2, 2, 0
		            }, {
		                2, 90, 2, 2, 0
		            }, {
		                3, 80, 3, 2, 0
		            }, {
		                4, 70, 3, 3, 0
		            }, {
		                5, 60, 4, 3, 0
		            }, {
		                6, 50, 4, 3, 0
		            }, {
		                7, 50, 5, 2, 0
		            }
		        };
		    }
		
}
