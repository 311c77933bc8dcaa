/*
 * Dialog event callback whose hooks for button, item, close, back and time-out events each have an
 * empty body.
 */
package cn.jaltavia.android.mainapp.view;

public class DialogInterface {
	public  void  clickLeftBtn(){
		
	}
	public  void  clickRightBtn(){
		
	}
	
	public  void clickBtn(){
	  
	}
	
	public  void  close(){
		
	}
	
	public  void  back(){
		
	}
	
	public  void clickItem(int position){
		
	}
	
	public  void timeOut(){
		
	}
	
}
