/* $(el).lettering(["words"|"lines"]): wraps each letter (or word/line) in <span class="charN|wordN|lineN">. */
(function($){$.fn.lettering=function(m){var k=m==="words"?"word":m==="lines"?"line":"char";return this.each(function(){
var t=this.textContent,p=k==="word"?t.split(/\s+/):k==="line"?this.innerHTML.split(/<br\s*\/?>/i):t.split(""),h="";
for(var i=0;i<p.length;i++)if(p[i]!=="")h+='<span class="'+k+(i+1)+'">'+p[i]+"</span>"+(k==="word"?" ":"");this.innerHTML=h})}})(jQuery);
