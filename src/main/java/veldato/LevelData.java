package veldato;

// level 3: the hotel, four floors of three screens (Sumbul's scarf)
public class LevelData{

    /**
     * Rows 0 to 5 are the stairs: stairsLayout refers to them by row number, so these six rows
     * must keep their order.
     */
    private int decorLayout[][] = 
    {//ARRAY:
     //[0]-image N0
     //[1]-CoordX
     //[2]-CoordY
     //[3]-flip
     {19, 100, 78,0},{22, 100, 36,0},{19, 250, 19,0},{22, 250, -23,0},{19, 100, -40,0},{22, 100, -82,0},
     {6, 0, 82,0},{5, 50, 85,0},{8, 200, 76,0},{5, 320, 85,0},
     {5, 40, 26,0},{8, 170, 17,0},{6, 340, 23,0},
     {8, 40, -42,0},{5, 180, -33,0},{6, 330, -36,0},
     {5, 30, -92,0},{8, 200, -101,0},{5, 340, -92,0}
    };
    
    /**
     * Row 0 is the scarf, the only item visible at the start. Rows 1 to 18 start hidden at (0, 0).
     */
    private int itemLayout[][] = 
    {//ARRAY:
     //[0]-image N0, [1]-CoordX, [2]-CoordY, [3]-visible, [4]-flip, [5]-state
     {36, 300, -89,1,0,0},
     {23, 0, 0,0,0,0}, {26, 0, 0,0,0,0}, {23, 0, 0,0,0,0}, {26, 0, 0,0,0,0}, {23, 0, 0,0,0,0},
     {28, 0, 0,0,0,0}, {30, 0, 0,0,0,0}, {28, 0, 0,0,0,0}, {30, 0, 0,0,0,0}, {28, 0, 0,0,0,0},
     {31, 0, 0,0,0,0}, {32, 0, 0,0,0,0}, {35, 0, 0,0,0,0}, {31, 0, 0,0,0,0}, {32, 0, 0,0,0,0},
     {34, 0, 0,0,0,0}, {34, 0, 0,0,0,0}, {34, 0, 0,0,0,0}
    };
    
    private int enemyLayout[][] = {};
    
    private int bonusLayout[][] = {};
    
    /**
     * Links go both ways: the up stairs of row 0 pair with the down stairs of row 1, row 2 with
     * row 3, and row 4 with row 5.
     */
    int stairsLayout[][] = 
    {//ARRAY:
     //[0]-decorLayout row
     //[1]-linked stairsLayout row
     //[2]-1 up, 3 down
     {0, 1, 1},{1, 0, 3},{2, 3, 1},{3, 2, 3},{4, 5, 1},{5, 4, 3}
    };
    
    private int spawnPatterns[][][] = 
        {//ARRAY: [0] pots, [1] blocks, [2] wine: {x, y, 0}; [3] syrians: {x, y, flip}
         {{60,88,0},{200,88,0},{180,29,0},{330,29,0},{40,-30,0},{200,-30,0},{200,-89,0}},
         {{160,107,0},{330,107,0},{50,48,0},{180,48,0},{170,-11,0},{330,-11,0},{200,-70,0}},
         {{260,88,0},{30,29,0},{330,-30,0},{40,-89,0}},
         {{220,92,0},{360,92,1},{150,33,0},{200,-26,1},{60,-85,0},{250,-85,1}}
        };
        
    /**
     * These are instance fields, so each new LevelData hands GameRenderer fresh arrays. Writes to
     * itemLayout during play never carry over to the next run of the level.
     */
    public LevelData(GameRenderer g) {
        g.decorLayout  = decorLayout;
        g.itemLayout   = itemLayout;
        g.enemyLayout  = enemyLayout;
        g.bonusLayout  = bonusLayout;
        g.stairsLayout  = stairsLayout;
        g.spawnPatterns= spawnPatterns;
    }

}//class
