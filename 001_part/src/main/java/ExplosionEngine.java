/*
 * Keeps up to ten explosion animations in fixed slots, each row holding frame index (-1 when
 * free), x, y and layer (0 behind, 1 in front). add takes the first free slot and drops the
 * explosion when all ten are busy; tick advances active frames and frees a slot after its last
 * image.
 */
import javax.microedition.lcdui.Image;

class  ExplosionEngine{
		
		private  Image[] exp;
		private  int[][] explosionsArray = {{-1,0,0,0},
								{-1,0,0,0},
								{-1,0,0,0},
								{-1,0,0,0},
								{-1,0,0,0},
								{-1,0,0,0},
								{-1,0,0,0},
								{-1,0,0,0},
								{-1,0,0,0},
								{-1,0,0,0}};

		ExplosionEngine(Image[] exp){
			this.exp = exp;
		}

		void init (){
			for (int i= 0; i < 10; i++){
				explosionsArray[i][0] = -1;
			}
		}
		
		void add(int x, int y, int layer){
			int i = 0;
			while (i < 10){
				if (explosionsArray[i][0] == -1){
					explosionsArray[i][0] = 0;
					explosionsArray[i][1] = x;
					explosionsArray[i][2] = y;
					explosionsArray[i][3] = layer;
					break;
				}
				i++;
			}
		}
		
		boolean isExplosionBehind(int index){
			if ((explosionsArray[index][0] >= 0) && (explosionsArray[index][3] == 0)){
				return true;
			}
			return false;
		}
		
		boolean isExplosionInFront(int index){
			if ((explosionsArray[index][0] >= 0) && (explosionsArray[index][3] == 1)){
				return true;
			}
			return false;
		}
		
		void tick(){
			for (int i = 0; i < 10; i ++){
				if (explosionsArray[i][0] > -1){	
					explosionsArray[i][0]++;
					if (explosionsArray[i][0] == exp.length){
						explosionsArray[i][0] = -1;
					}
				}
			}
		}
	
	/**
	 * Only valid for an active slot; a free slot's -1 index is out of range.
	 */
	Image getImage(int index){
		return exp[explosionsArray[index][0]];
	}
		
	int getX(int index){
		return explosionsArray[index][1];
	}

	int getY(int index){
		return explosionsArray[index][2];
	}

	
}
