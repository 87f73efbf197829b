// Renders a PDF with pdf.js, one canvas per page, and reports to the PdfViewer bridge.
pdfjsLib.GlobalWorkerOptions.workerSrc = 'pdf.worker.min.js';

var pages = [];
var pageInView = 0;

function loadPdf(url) {
    var container = document.getElementById('pages');
    container.innerHTML = '';
    pages = [];
    pageInView = 0;
    pdfjsLib.getDocument(url).promise.then(function (pdf) {
        var rendering = [];
        for (var n = 1; n <= pdf.numPages; n++) {
            var canvas = document.createElement('canvas');
            canvas.className = 'page';
            container.appendChild(canvas);
            pages.push(canvas);
            rendering.push(renderPage(pdf, n, canvas));
        }
        return Promise.all(rendering).then(function () {
            PdfViewer.pdfReady(String(pdf.numPages));
        });
    }).catch(function (e) {
        PdfViewer.error(String(e && e.message ? e.message : e));
    });
}

function renderPage(pdf, n, canvas) {
    return pdf.getPage(n).then(function (page) {
        var width = page.getViewport({scale: 1}).width;
        var scale = document.body.clientWidth / width * (window.devicePixelRatio || 1);
        var viewport = page.getViewport({scale: scale});
        canvas.width = viewport.width;
        canvas.height = viewport.height;
        return page.render({canvasContext: canvas.getContext('2d'), viewport: viewport}).promise;
    });
}

// True when page n is in a range such as "1", "2-5", "1,3-5" or "1-".
function inRange(n, range) {
    return range.split(',').some(function (part) {
        var bounds = part.trim().split('-');
        var from = parseInt(bounds[0], 10);
        if (bounds.length === 1) {
            return n === from;
        }
        var to = bounds[1].trim() === '' ? Infinity : parseInt(bounds[1], 10);
        return n >= from && n <= to;
    });
}

function preview(range) {
    pages.forEach(function (canvas, i) {
        canvas.style.display = inRange(i + 1, range) ? 'block' : 'none';
    });
}

function goto(page) {
    if (pages[page - 1]) {
        pages[page - 1].scrollIntoView();
    }
}

// Reports the first shown page that reaches into the view, each time it changes.
window.addEventListener('scroll', function () {
    for (var i = 0; i < pages.length; i++) {
        if (pages[i].style.display !== 'none' && pages[i].getBoundingClientRect().bottom > 0) {
            if (pageInView !== i + 1) {
                pageInView = i + 1;
                PdfViewer.scrolled(String(pageInView));
            }
            return;
        }
    }
});
