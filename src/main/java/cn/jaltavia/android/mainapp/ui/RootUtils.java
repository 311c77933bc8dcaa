/*
 * Static helpers that probe for superuser access. getRoot starts su and reports whether it exits
 * with status 0. isRoot lists two system binary directories through execCommand and looks for an
 * entry named su. execCommand returns a command's output only when the command exits with status
 * 0, and an empty string otherwise.
 */
package cn.jaltavia.android.mainapp.ui;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;

public class RootUtils {         

    /**
     * True only when a su process starts and exits with status 0; the chmod string built from the
     * package code path is handed to commandSu.
     */
    public static boolean getRoot(Context c){
    	return commandSu("chmod 777 " + c.getPackageCodePath());
    }
    
	// 只检测su进程能否正常退出，command不会写入su
	private static boolean commandSu(String command) {
        Process process = null;
        boolean suResult = false;
        try {
            process = Runtime.getRuntime().exec("su");
            PrintWriter writer = new PrintWriter(process.getOutputStream());
            // Closing stdin without writing gives su end of input, so it can exit and waitFor can
            // return.
            writer.flush();
            writer.close();
            suResult = process.waitFor() == 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return suResult;
     }
     
     
    public static boolean isRoot(){        
		 boolean bool = false;                 
         // Lower-casing the listing means an entry named SU also matches, and newlines on both
         // sides keep names such as sudo from counting.
         if (execCommand("ls /system/bin").toLowerCase().indexOf("\nsu\n") != -1){        
                 bool = true;                 
         }       
         if (execCommand("ls /system/xbin").toLowerCase().indexOf("\nsu\n") != -1){        
                 bool = true;                 
         }       
         return bool;
	}          
    
    /**
     * Reads all of stdout line by line, adding a newline after each, and returns it only on exit
     * status 0. Any exception or nonzero exit yields an empty string.
     */
    public static String execCommand(String command){                       
     StringBuilder str = new StringBuilder();                 
         Process p = null;                        
         try{                         
                 p = Runtime.getRuntime().exec(command);                
                 InputStreamReader isr = new InputStreamReader(p.getInputStream());        
                 BufferedReader br = new BufferedReader(isr);                         
                 String line;                 
                 while((line = br.readLine()) != null)
                 {                         
                         str.append(line).append('\n');                 
                 }                         
                 if(p.waitFor() == 0){                                 
                         return str.toString();                         
                 }                        
         }catch(Exception e){                         
                 e.printStackTrace();                 
         }finally{                         
                 try{                                 
                         p.destroy();
                         p.exitValue();                         
                 }catch(Exception e){                                 
                         e.printStackTrace();                         
                 }                 
         }                                
         return "";         
 }
    
}
