/* $(el).columnize({columns: n}): lays the element's content out in n columns. */
(function($){$.fn.columnize=function(o){var n=(o&&o.columns)||2;return this.each(function(){
var c=this.style;c.columnCount=c.webkitColumnCount=n;c.columnGap=c.webkitColumnGap="50px";this.classList.add("column")})}})(jQuery);
