/*
 * Turns a string of the form boxes@meta into pixel rectangles for cutting parts out of a bitmap
 * rendered from a PDF page. The integer list after '@' holds sizes, render density, pads and cut
 * offsets at fixed indexes up to 18. Row 0 of the result covers the whole bitmap, and row f+1
 * comes from box f.
 */
package com.brasavia.android.module.articlemode;

import com.library.utilities.StringUtils;

public class ArticleUtility {

	
	/**
	 * Returns null for a null string or one without '@'; if meta has 18 or fewer values, every row
	 * stays zero-filled.
	 */
	static int[][] getBoxToExtractBitmapFromPdf(String articleMarkdown){
		if(articleMarkdown != null){
			String[] boxMetaAndBoxArray = articleMarkdown.split("@");
			if(boxMetaAndBoxArray.length > 1){
				String[] boxes = boxMetaAndBoxArray[0].split(";");
				int[] meta = StringUtils.convertStringArrayToIntArray(boxMetaAndBoxArray[1].split(","));
				
				// One extra row so slot 0 can hold the main bitmap.
				int[][] boxesToPrint = new int[boxes.length+1][4];
				if(meta != null && meta.length > 18){
					int padLeft = meta[15];
					int padTop = meta[16];
					int padRight = meta[17];
					int padBottom = meta[18];
					
					int cutLeft = meta[5]+meta[11]+meta[7];
					int cutTop = meta[5]+meta[12]+meta[8];
					// Pixels per point, to two decimals: 150 gives scale 2.08.
					double scale = Math.floor(meta[4]/72.0*100)/100.0;
					
					// Rendered pixels per padded page unit: meta[0]=100 at scale 2.08 gives 208
					// pixels, over 90+5+5 units, so 2.08.
					double shiftRatioX = Math.floor((meta[0] * scale))/(meta[2] + padLeft + padRight);
					double shiftRatioY = Math.floor((meta[1] * scale))/(meta[3] + padTop + padBottom);
					
					//0 mean main bitmap>
					int box0Left = 0;
					// With those numbers the width is 208 minus floor(2.08*10)=20, giving 188.
					int box0Right = (int) (Math.floor((meta[0] * scale)) - (Math.floor(shiftRatioX*(padRight+padLeft))));
					int box0Top = 0;
					int box0Bottom = (int) (Math.floor((meta[1] * scale)) - (Math.floor(shiftRatioY*(padBottom+padTop))));

					
					// Row 0 is stored as left, right, top, bottom; box rows are stored as left,
					// top, right, bottom.
					boxesToPrint[0] = new int[]{box0Left,box0Right,box0Top,box0Bottom};
					
					for(int f=0;f<boxes.length;f++){
						int[] parts = StringUtils.convertStringArrayToIntArray(boxes[f].split(","));
						// A box with four or fewer numbers gets an all-zero row, and index 0 of a
						// box is never read.
						if(parts.length > 4){
							int indexLeft = parts[1] + padLeft - cutLeft;
							int indexTop = parts[2] + padTop - cutTop;
							
							int boxLeft = (int) (Math.floor(shiftRatioX*indexLeft) - Math.floor(shiftRatioX*padLeft));
							int boxTop = (int) (Math.floor(shiftRatioY*indexTop) - Math.floor(shiftRatioY*padTop));
							int boxRight;
							int boxBottom;
							// a box starting before the cut edge is clipped to it
							if(indexLeft < 0){
								boxRight = (int) (Math.floor(shiftRatioX*(indexLeft + (parts[3] + meta[13]))));
								boxLeft = 0;
							}else{
								// Right and bottom scale only the box size plus meta[13] or
								// meta[14]; they are not offset by left or top.
								boxRight = (int) (Math.floor(shiftRatioX*(parts[3] + meta[13]))); 
								
							}
							if(indexTop < 0){
								boxBottom = (int) (Math.floor(shiftRatioY*(indexTop + (parts[4] + meta[14]))));
								boxTop = 0;
							}else{
								boxBottom = (int) (Math.floor(shiftRatioY*(parts[4] + meta[14])));
								
							}

							boxesToPrint[f+1] = new int[]{boxLeft,boxTop,boxRight,boxBottom};
						}else{
							boxesToPrint[f+1] = new int[]{0,0,0,0};
						}
					}
				}
				return boxesToPrint;
			}
		}
		return null;
	}
	
	
}
